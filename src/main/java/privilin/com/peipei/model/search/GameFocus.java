/*
 * Declares an empty class; its instances carry no fields or methods.
 */
package privilin.com.peipei.model.search;

public class GameFocus {
}
