/*
 * Kinds of material-flow buffer, each paired with a fixed integer code.
 */
package fentaro;

enum BufferType
{
	NO_TYPE(0),
	EXTERNAL(1),
	MANUAL(2),
	FIFO(3),
	INVENTORY(4);
	
	BufferType(int code)
	{
		this.code = code;
	}
	
	final int code;
}
