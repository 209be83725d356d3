package com.vivo.unionsdk.manager;

import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CommandClient;

/**
 * Sends the commands of the auth chain to the service app and reports chain errors as command
 * results.
 */
public class CommandDispatcher {

    private static final CommandDispatcher INSTANCE = new CommandDispatcher();

    public static CommandDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String pkgName, BaseCommand command) {
        CommandClient.getInstance().sendCommandToServer(pkgName, command);
    }

    public void dispatchError(int code) {
        // Chain errors reach UnionManager the same way results of commands the service app ran do.
        UnionManager.getInstance().onSdkCommandResult(code);
    }

    /**
     * True when the service app named this ability.
     */
    public boolean checkVersion(String ability) {
        return CommandClient.getInstance().checkApkAbility(ability);
    }
}
