/*
 * Declares an event service plugin type with no members of its own.
 */
package kd.bamp.bastax.formplugin.event;

import kd.bos.bec.api.IEventServicePlugin;

public class TaxcOrgEventServiceDemoPlugin implements IEventServicePlugin {

}
