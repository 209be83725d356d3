package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.vivo.unionsdk.invoker.InvokerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends commands to the vendor's service app through the current invoker and runs the Callback
 * registered for each result id the app sends back.
 */
public class CommandClient {

    private static CommandClient instance;

    private Context context;
    private InvokerState invoker;
    /**
     * Maps a result id to its Callback class. A fresh instance runs each result, so no state
     * carries between results.
     */
    private final Map<Integer, Class<? extends Callback>> callbacks = new HashMap<>();
    private final Set<String> abilities = new HashSet<>();
    private boolean abilitiesNamed;
    private final List<Runnable> waitingForAbilities = new ArrayList<>();
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    onServerResult(msg.what, msg.getData());
                    return true;
                }
            }));

    private CommandClient() {
        // Registered in the constructor, so every result id is known before the first send.
        ServerCallbacks.registerAll(this);
    }

    public static synchronized CommandClient getInstance() {
        if (instance == null) {
            instance = new CommandClient();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onInvokerChanged(InvokerState invoker) {
        this.invoker = invoker;
    }

    void registerCallback(int callbackId, Class<? extends Callback> type) {
        callbacks.put(callbackId, type);
    }

    /**
     * Dropped when there is no command (an unsupported pay path) or no service app to send to.
     */
    public void sendCommandToServer(String pkgName, BaseCommand command) {
        // Dropped silently, not queued, so a command sent before an invoker exists is lost.
        if (command == null || invoker == null) {
            return;
        }
        Message message = Message.obtain(null, command.getCommandId());
        message.setData(command.toBundle(pkgName));
        // Results come back to this messenger and are handled on the main thread.
        message.replyTo = replyMessenger;
        invoker.send(message);
    }

    /**
     * The abilities the service app named in its answer to the launch command.
     */
    public boolean checkApkAbility(String ability) {
        // False for every ability until setAbilities has run; waitForAbilities defers a call until
        // then.
        return abilities.contains(ability);
    }

    /**
     * Keeps a call that asks the abilities until the service app has named them, and runs it then;
     * false, keeping nothing, once they are named.
     */
    public synchronized boolean waitForAbilities(Runnable call) {
        if (!abilitiesNamed) {
            waitingForAbilities.add(call);
        }
        return !abilitiesNamed;
    }

    /**
     * Replaces the previous set rather than merging. Entries are trimmed. A null list names none
     * but still marks the abilities as named.
     */
    synchronized void setAbilities(String list) {
        abilities.clear();
        if (list != null) {
            for (String ability : list.split(",")) {
                abilities.add(ability.trim());
            }
        }
        abilitiesNamed = true;
        // Copied and cleared first; the waiting calls then run once, in arrival order, on this
        // thread with the lock held.
        List<Runnable> waiting = new ArrayList<>(waitingForAbilities);
        waitingForAbilities.clear();
        for (Runnable call : waiting) {
            call.run();
        }
    }

    private void onServerResult(int callbackId, Bundle data) {
        Class<? extends Callback> type = callbacks.get(callbackId);
        // Result ids without a registered Callback are ignored.
        if (type == null) {
            return;
        }
        try {
            // Each Callback type needs a no-argument constructor; otherwise this throws on the
            // main thread.
            type.getDeclaredConstructor().newInstance().exec(context, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
