/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package privilin.com.peipei.model;

public class EmptyBean {

}
