package fentaro;

/**
 * Edge map over a hash map, see HashValues.
 */
final class HashValueStore extends HashValues implements PropertyStore
{
}
