/*
 * Adds no members, so it exposes the inherited static settings unchanged.
 */
package nl.wellenix.android.xlfinder.app.configs;

public class DbqAppConfig extends DbqAppBaseConfig
{
}
