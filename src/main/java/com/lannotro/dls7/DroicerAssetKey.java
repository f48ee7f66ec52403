/*
 * Supplies the AES key that DroicerAssets.decode uses, rebuilding it on every call by XOR-ing two
 * 32-byte arrays.
 */
package com.lannotro.dls7;

final class DroicerAssetKey {
    private DroicerAssetKey() {
    }

    static byte[] bytes() {
        byte[] encoded = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] mask = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] out = new byte[encoded.length];
        // The loop length follows encoded, so mask must be at least as long; every call returns a
        // new array.
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (encoded[i] ^ mask[i]);
        }
        return out;
    }
}
