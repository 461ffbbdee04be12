package nl.wellenix.android.xlfinder.app.xlfoldercontrol;

import java.io.Serializable;

/**
 * A "name:value" property of a document query's result set.
 */
public class XlSearchProperty implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _name;
    private String _value;

    public XlSearchProperty(String name, String value)
    {
        _name = name;
        _value = value;
    }
}
