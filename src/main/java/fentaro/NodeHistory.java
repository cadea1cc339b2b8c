/*
 * Records a node's last two force vectors, the cosine of the angle between them and the cosine
 * from the step before. update copies the components of the new vector, so later changes to the
 * argument do not affect the history.
 */
package fentaro;

final class NodeHistory {
        MutableVector3 current;
        MutableVector3 previous;
        double cosine;
        double lastCosine;

        NodeHistory() {
            this.current = new DefaultVector3();
            this.previous = new DefaultVector3();
        }

        private double getLastCosine() {
            return this.lastCosine;
        }

        private Vector3 getPreviousPosition() {
            return this.previous;
        }

        /**
         * Only recomputes the cosine; because it first saves cosine into lastCosine, calling it
         * right after update makes lastCosine equal the new cosine.
         */
        private void updateCosine() {
            this.lastCosine = this.cosine;
            final double currentLength = this.current.length();
            final double previousLength = this.previous.length();
            if (currentLength == 0 || previousLength == 0) {
                this.cosine = 0;
            } else {
                this.cosine = (this.current.getX() * this.previous.getX() + this.current.getY() * this.previous.getY() + this.current.getZ() * this.previous.getZ()) / (currentLength * previousLength);
            }
        }

        private Vector3 getCurrentPosition() {
            return this.current;
        }

        private double getCosine() {
            return this.cosine;
        }

        private double getSavedCosine() {
            return this.lastCosine;
        }

        /**
         * Example: after (1, 0, 0) then (0, 1, 0) the cosine is 0; a following (-1, 0, 0) gives
         * cosine 0, and then (1, 0, 0) gives -1.
         */
        private void update(final Vector3 dv) {
            this.previous.setX(this.current.getX());
            this.previous.setY(this.current.getY());
            this.previous.setZ(this.current.getZ());
            this.current.setX(dv.getX());
            this.current.setY(dv.getY());
            this.current.setZ(dv.getZ());
            this.lastCosine = this.cosine;
            final double currentLength = this.current.length();
            final double previousLength = this.previous.length();
            if (currentLength == 0 || previousLength == 0) {
                this.cosine = 0;
            } else {
                this.cosine = (this.current.getX() * this.previous.getX() + this.current.getY() * this.previous.getY() + this.current.getZ() * this.previous.getZ()) / (currentLength * previousLength);
            }
        }
    }
