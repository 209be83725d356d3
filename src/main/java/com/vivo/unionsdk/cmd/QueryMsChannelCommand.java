/*
 * Builds command 10024, which carries no params of its own.
 */
package com.vivo.unionsdk.cmd;

public class QueryMsChannelCommand extends BaseCommand {

    public QueryMsChannelCommand() {
        super(10024);
    }
}
