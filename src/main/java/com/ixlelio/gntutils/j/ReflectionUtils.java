/*
 * Creates objects and calls methods by name through Java reflection, and logs every failure
 * through Logger instead of throwing it.
 */
package com.ixlelio.gntutils.j;

import com.ixlelio.gntutils.Logger;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String TAG = "com.ixlelio.gntutils.j.ReflectionUtils";

    /**
     * Instantiate a class if it has a public constructor.
     * @param model String - the name of the model.
     * @return Object - the instance of the class if it has a public constructor.
     */
    public static Object getReflectedObject(String model) {
        // Stays null when any step fails, so callers get null rather than an exception.
        Object object = null;
        try {
            final Class<?> classDefinition = Class.forName(model);

            // getConstructor() with no arguments finds only a public no-argument constructor; a
            // class without one ends in NoSuchMethodException.
            object = classDefinition.getConstructor().newInstance();
            Logger.d(TAG, "This is: " + object);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "No such class found. Error description: " + e);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "No such method. Probably no public constructor defined. Error description: " + e);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return object;
    }

    public static void setMethodValue(Object object, String methodName, Object value, Class<?>... parameters) {
        try {
            Method objectNameSet;
            // getMethod matches public methods, inherited ones included, by name and exact
            // parameter types; a null object throws NullPointerException, which the last catch
            // logs.
            objectNameSet = object.getClass().getMethod(methodName, parameters);

            // value is passed as the one argument of the call.
            objectNameSet.invoke(object, value);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "No such method. Probably no public constructor defined. Error description: " + e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Method is not public. Error description: " + e);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}
