/*
 * Two-way conversion between inner and outer forms for two kinds of value, with a ValueFactory for
 * each direction.
 */
package fentaro;

public interface ViewMapping
{
	Object toInner(Object value);
	Object toOuter(Object value);

	Object toInnerValue(Object value);
	Object toOuterValue(Object value);
	
	ValueFactory getForwardPolicy();
	ValueFactory getReversePolicy();
}
