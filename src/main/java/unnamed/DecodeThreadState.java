/*
 * Mutable record pairing a DecodeState, starting at ALLOW, with BitmapFactory options; toString
 * prints the state as Cancel, Allow or ? with the options.
 */
package unnamed;

import android.graphics.BitmapFactory;

public class DecodeThreadState {
    public DecodeState state = DecodeState.ALLOW;
    public BitmapFactory.Options decodeOptions;

    @Override
    public String toString() {
        String stateStr = (state == DecodeState.CANCEL ? "Cancel"
                : (state == DecodeState.ALLOW ? "Allow" : "?"));
        return "thread state = " + stateStr + ", options = " + decodeOptions;
    }
}
