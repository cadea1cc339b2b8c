package fentaro;

/**
 * Node map over a hash map, see HashValues.
 */
final class HashValueMap extends HashValues implements NodeMap
{
}
