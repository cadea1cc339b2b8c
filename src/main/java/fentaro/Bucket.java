/*
 * A NodeList carrying the int key it was constructed with.
 */
package fentaro;

final class Bucket extends NodeList{
	int key;
	
	Bucket(int k) {
		key = k;
	}
	
	private int getKey() {
		return key;
	}
}
