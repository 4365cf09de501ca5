/*
 * Declares an empty class whose instances carry no state or behaviour.
 */
package privilin.com.peipei.model.event;

public class MessageEvent {
}
