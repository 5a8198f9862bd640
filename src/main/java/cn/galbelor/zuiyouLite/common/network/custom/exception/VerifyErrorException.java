/*
 * An IOException that carries only a message, with no code or data.
 */
package cn.galbelor.zuiyouLite.common.network.custom.exception;

import java.io.IOException;

public class VerifyErrorException extends IOException {

    public VerifyErrorException(String msg) {
        super(msg);
    }
}
