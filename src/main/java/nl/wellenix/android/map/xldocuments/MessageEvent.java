package nl.wellenix.android.map.xldocuments;

/**
 * An EventBus event about the document outbox.
 */
public class MessageEvent {

	public enum MessageEventType {
		OutboxIsEmpty
	}

	private final MessageEventType _eventType;

	public MessageEvent(MessageEventType eventType) {
		_eventType = eventType;
	}

	public MessageEventType getEventType() {
		return _eventType;
	}
}
