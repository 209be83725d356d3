/*
 * A command with id 10006 that carries only the package name.
 */
package com.vivo.unionsdk.cmd;

public class ClientStartLoginCommand extends BaseCommand {

    public ClientStartLoginCommand() {
        super(10006);
    }
}
