package com.lannebex.vdc;

/** Results of the RSA helpers (RSAKeyGenUtils, RSACipherUtils). */
public enum RSAErrorCode {
    OK,
    RSAInputError,
    KeyGenFailed,
    EncryptionFailed,
    DecryptionFailed,
    privKeyGenFailedFrombase64,
    PubKeyGenFailedFrombase64
}
