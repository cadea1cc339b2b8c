/*
 * Has only an empty public constructor, so its instances carry no state at all.
 */
package fentaro;

/**
 * Session object of an AttributeHolder; it holds no state.
 */
public final class CubeFactory {
   public CubeFactory() {
   }
}
