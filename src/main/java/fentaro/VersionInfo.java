/*
 * Holds byte constants for the numbers zero to eleven plus Byte.MAX_VALUE, and a private routine
 * that prints the version string and an evaluation notice.
 */
package fentaro;

public final class VersionInfo {

    public final static byte ZERO = 0;
    public final static byte ONE   = 1;
    public final static byte TWO   = 2;
    public final static byte THREE = 3;
    public final static byte FOUR  = 4;
    public final static byte FIVE  = 5;
    public final static byte SIX   = 6;
    public final static byte SEVEN = 7;
    public final static byte EIGHT = 8;
    public final static byte NINE  = 9;
    public final static byte TEN   = 10;
    public final static byte ELEVEN   = 11;
    public final static byte MAX   = Byte.MAX_VALUE;

    private static String  version() { return "2.9.0.2";}

    /**
     * Prints version() first. The time checks run only when expirationTime is positive; they work
     * in whole seconds and turn the remaining time into days by dividing by 86400. Any
     * RuntimeException raised inside is swallowed.
     */
    private static void printEvaluationStatus() {
        System.out.println(version());
        try {
            final long expirationTime = 0L;
            if(expirationTime>0){
                final long now = System.currentTimeMillis() / 1000;
                if(expirationTime-now<0){
                    System.out.println("Evaluation time expired\n");
                    return;
                }
                if(expirationTime-now>0){
                    System.out.println("Evaluation time expired\n");
                    return;
                }
                System.out.println("yFiles: Remaining Evaluation Period: "+(expirationTime-now)/86400+" days");
                return;
            }
            if(0 < 0){
                System.out.println("yFiles Evaluation Version");
            }
        } catch (final RuntimeException rte) {
        }
    }

}
