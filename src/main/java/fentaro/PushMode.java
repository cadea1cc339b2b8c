/*
 * Push and pull modes of a material flow, with integer codes.
 */
package fentaro;

enum PushMode
{
	NO_PUSH(0),
	PUSH(1),
	PULL(2);

	PushMode(int code)
	{
		this.code = code;
	}
	
	final int code;
}
