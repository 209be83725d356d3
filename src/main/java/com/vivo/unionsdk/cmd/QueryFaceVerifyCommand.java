/*
 * Builds command 10023, which carries no params of its own.
 */
package com.vivo.unionsdk.cmd;

public class QueryFaceVerifyCommand extends BaseCommand {

    public QueryFaceVerifyCommand() {
        super(10023);
    }
}
