package com.dalleria.mvaccine.crypto;

/**
 * Stand-in for the client of the remote signing service (HSM) that hands out certificate
 * policies; there is no such server here, so it has no policies and every certificate passes.
 */
public final class KSHsmNet {
    public int getNumberOfPolicy() {
        return 0;
    }

    public byte[][] getAcceptablelist() {
        return new byte[0][];
    }
}
