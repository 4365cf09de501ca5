/*
 * Empty class holding no state: no properties, methods or constructor parameters.
 */
package privilin.com.peipei.model.game

class AddBean
