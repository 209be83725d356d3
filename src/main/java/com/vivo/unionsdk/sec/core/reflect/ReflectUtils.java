/*
 * Runs checks against objects by reflection. A JSON array of call descriptors is parsed into
 * MethodCall objects, each holding a method name, resolved parameter classes, converted arguments
 * and a flag. invokeChain applies these calls in order from a root object, optionally stepping to
 * each call's return value. The contains and at-most helpers feed the chain's final value into
 * string or numeric comparisons, falling back to a default or false when parsing, invocation or
 * type checks fail. Smaller regex, join and contains helpers work on plain strings.
 */
package com.vivo.unionsdk.sec.core.reflect;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectUtils {

    private static Method findAccessibleMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
        try {
            // getMethod finds only public methods, inherited ones included; a failed lookup is
            // rethrown unchecked and ends up caught in invokeChain.
            Method method = clazz.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            sneakyThrow(t);
            return null;
        }
    }

    public static boolean matchesRegex(String input, String regex) {
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(input)) {
            return false;
        }
        // find() matches anywhere in the input, so regex "b" matches "abc" without anchors.
        return Pattern.compile(regex).matcher(input).find();
    }

    public static Object invokeChain(Object root, List<MethodCall> chain) {
        if (root == null) {
            return null;
        }
        if (chain == null) {
            return null;
        }
        Object current = root;
        try {
            for (MethodCall call : chain) {
                Class<?> clazz = current.getClass();
                // Null arguments are refused when the call declares no parameter types.
                if (containsNull(call.args) && (call.paramTypes == null || call.paramTypes.length == 0)) {
                    throw new IllegalArgumentException("Null argument present for " + call.name);
                }
                // The method is looked up on the runtime class of the current target, which can
                // change after each step.
                Method method = findAccessibleMethod(clazz, call.name, call.paramTypes);
                Object result = method.invoke(current, call.args);
                // A null return or a false flag keeps the same target, so in a chain getInfo then
                // getName the second call only runs on getInfo's result if that result is
                // non-null.
                if (call.setTargetToReturn && result != null) {
                    current = result;
                }
            }
            // An empty chain returns null rather than the root, and any exception from lookup or
            // from the invoked method also ends in null.
            if (!chain.isEmpty()) {
                return current;
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    private static boolean containsNull(Object[] array) {
        // Expects a non-null array; createMethodCall always builds one.
        for (Object object : array) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    public static MethodCall createMethodCall(String name, List<String> paramTypes, List<Object> args, boolean setTargetToReturn) {
        try {
            Class<?>[] types;
            if (paramTypes == null || paramTypes.isEmpty()) {
                types = new Class<?>[0];
            } else {
                types = new Class<?>[paramTypes.size()];
                for (int i = 0; i < paramTypes.size(); i++) {
                    String type = paramTypes.get(i);
                    // Only int, long and boolean are recognised by primitive name; any other entry
                    // must be a fully qualified class name for Class.forName, and a null entry
                    // fails here and is rethrown.
                    if (type.equals("int")) {
                        types[i] = int.class;
                    } else if (type.equals("long")) {
                        types[i] = long.class;
                    } else if (type.equals("boolean")) {
                        types[i] = boolean.class;
                    } else {
                        types[i] = Class.forName(type);
                    }
                }
            }

            Object[] values = new Object[args.size()];
            for (int i = 0; i < args.size(); i++) {
                // Each argument is converted against the type at the same index, so if there are
                // more args than paramTypes the index fails and the exception is rethrown.
                values[i] = convertArg(args.get(i), types[i]);
            }

            return new MethodCall(name, types, values, setTargetToReturn);
        } catch (Throwable t) {
            sneakyThrow(t);
            return null;
        }
    }

    private static Object convertArg(Object arg, Class<?> type) {
        if (arg == null)
            return null;

        if ((type == int.class || type == Integer.class)) {
            if (arg instanceof Number) {
                // Numbers are narrowed with intValue, so 3.9 becomes 3; a non-numeric string
                // throws NumberFormatException out of createMethodCall.
                return ((Number) arg).intValue();
            }
            if (arg instanceof String) {
                return Integer.parseInt((String) arg);
            }
        }

        if ((type == long.class || type == Long.class)) {
            if (arg instanceof Number) {
                return ((Number) arg).longValue();
            }
            if (arg instanceof String) {
                return Long.parseLong((String) arg);
            }
        }

        if ((type == boolean.class || type == Boolean.class)) {
            // Strings other than "true" (in any case) parse to false.
            if (arg instanceof Boolean) {
                return arg;
            }
            if (arg instanceof String) {
                return Boolean.parseBoolean((String) arg);
            }
        }

        // 字符串 "null" 当作 null
        if (arg instanceof String && "null".equals(arg)) {
            return null;
        }

        // Any other combination passes through unchanged, so a Number given for a boolean
        // parameter stays a Number.
        return arg;
    }

    public static List<MethodCall> parseMethodCalls(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            // Expects a JSON array of objects, each with a name and a required setTargetToReturn
            // boolean; paramTypes and args are optional arrays.
            JSONArray array = new JSONArray(value);
            List<MethodCall> calls = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String name = obj.getString("name");

                List<String> paramTypes = new ArrayList<>();
                if (obj.has("paramTypes")) {
                    JSONArray arr = obj.getJSONArray("paramTypes");
                    for (int ii = 0; ii < arr.length(); ii++) {
                        Object item = arr.get(ii);
                        if (item == JSONObject.NULL) {
                            paramTypes.add(null);
                        } else {
                            // Non-null entries are cast to String, so a numeric entry fails the
                            // cast and the whole parse returns null.
                            paramTypes.add((String) item);
                        }
                    }
                }

                List<Object> args = new ArrayList<>();
                if (obj.has("args")) {
                    JSONArray arr = obj.getJSONArray("args");
                    for (int ii = 0; ii < arr.length(); ii++) {
                        Object item = arr.get(ii);
                        if (item == JSONObject.NULL) {
                            args.add(null);
                        } else if (item instanceof Number) {
                            args.add(item);
                        } else if (item instanceof Boolean) {
                            args.add(item);
                        } else if (item instanceof String && "null".equals(item)) {
                            args.add(null);
                        } else if (item instanceof String) {
                            args.add(item);
                        } else {
                            // Nested JSON objects or arrays are passed on as their JSON text.
                            args.add(item.toString());
                        }
                    }
                }

                boolean setTargetToReturn = obj.getBoolean("setTargetToReturn");
                calls.add(createMethodCall(name, paramTypes, args, setTargetToReturn));
            }

            return calls;
        } catch (Throwable t) {
            // One malformed entry discards the whole list instead of skipping just that entry.
            return null;
        }
    }

    /**
     * 判断 Object（须为字符串）是否包含 list 中任意一个字符串，否则返回 defaultValue
     */
    public static boolean objectContainsAny(Object target, List<String> list, boolean defaultValue) {
        if (target == null) {
            return defaultValue;
        }
        if (!(target instanceof String)) {
            return defaultValue;
        }
        if (list == null || list.isEmpty()) {
            return defaultValue;
        }
        String str = (String) target;
        for (String item : list) {
            if (str.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对 target 调用 methodCallsStr 描述的方法链，返回结果是否包含 list 中任意一个字符串
     */
    public static boolean jsonFieldContainsAny(Object target, String methodCallsStr, List<String> list, boolean defaultValue) {
        if (target == null) {
            return defaultValue;
        }

        // A null or unparsable descriptor gives a null list, which invokeChain turns into a null
        // result and thus defaultValue.
        List<MethodCall> calls = parseMethodCalls(methodCallsStr);
        Object result = invokeChain(target, calls);
        if (result == null) {
            return defaultValue;
        }

        // Non-String results fall back to defaultValue, even when their text would match.
        if (!(result instanceof String)) {
            return defaultValue;
        }

        if (list == null || list.isEmpty()) {
            return defaultValue;
        }

        String resultStr = (String) result;
        for (String item : list) {
            if (resultStr.contains(item)) {
                return true;
            }
        }
        // With a String result and a non-empty list, no match returns false whatever defaultValue
        // is.
        return false;
    }

    /**
     * 对 target 调用 methodCallsStr 描述的方法链，返回结果当做 long 类型，判断结果是否 <= targetLong
     */
    public static boolean jsonLongFieldAtMost(Object target, String methodCallsStr, long targetLong) {
        List<MethodCall> calls = parseMethodCalls(methodCallsStr);
        Object result = invokeChain(target, calls);
        if (result == null) {
            return false;
        }
        long resultLong = 0;
        try {
            // The result goes through its string form, so Integer 42 or String "42" both become
            // 42, and with targetLong 100 the method returns true; "4.2" fails to parse and
            // returns false.
            resultLong = Long.parseLong(String.valueOf(result));
        } catch (Throwable t) {
            return false;
        }
        return resultLong <= targetLong;
    }

    /**
     * 获取 input 中所有匹配 regex 的字符串（不区分大小写），并用分号分隔每个字符串
     */
    public static String findAllMatches(String input, String regex) {
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(input)) {
            return "";
        }

        List<String> result = new ArrayList<>();
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);
        // For input "a1B2" and regex "[a-z]", the case-insensitive matcher collects "a" and "B",
        // giving "a;B".
        while (matcher.find()) {
            result.add(matcher.group());
        }
        // With no matches the list is empty, which join turns into "".
        return join(result, ";");
    }

    /**
     * 将 List<String> 里的字符串全部拼接起来，中间用某字符串分隔
     */
    public static String join(List<String> parts, String seperator) {
        if (parts == null || parts.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); ++i) {
            sb.append(parts.get(i));
            // The separator goes only between parts, so ["x","y","z"] with "," gives "x,y,z".
            if (i < parts.size() - 1) {
                sb.append(seperator);
            }
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否包含 List 中任意一个字符串
     */
    public static boolean stringContainsAny(String str, List<String> list) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(str)) {
            return false;
        }
        for (String item : list) {
            // Items are matched as plain substrings, not regular expressions; an empty item
            // matches any non-empty str.
            if (str.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不声明受检异常，原样抛出任意 Throwable
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
