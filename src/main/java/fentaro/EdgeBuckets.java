/*
 * Four linked node lists, each created empty by the constructor, so none starts out null.
 */
package fentaro;

final class EdgeBuckets {

    LinkedNodeList first;
    LinkedNodeList second;
    LinkedNodeList third;
    LinkedNodeList fourth;

    public EdgeBuckets() {
        first = new LinkedNodeList();
        second = new LinkedNodeList();
        third = new LinkedNodeList();
        fourth = new LinkedNodeList();

    }
}
