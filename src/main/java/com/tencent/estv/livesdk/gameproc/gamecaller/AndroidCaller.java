/*
 * Delivers a message to a receiver object held in the static field receiver of InitMsgReceiver.
 * The field is read by reflection, and when it is non-null the message is passed to the on(String)
 * method declared on Receiver.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AndroidCaller implements IGameCaller{
    @Override
    public void call(String message) {
         try {
             Class<?> classInitMsgReceiver = Class.forName("com.tencent.estv.demo.msgreceiver.InitMsgReceiver");
             Field field = classInitMsgReceiver.getDeclaredField("receiver");
             field.setAccessible(true);
             Object receiver = field.get(null);
             field.setAccessible(false);
             // A null receiver drops the message silently. Reflection failures are only printed.
             if (receiver != null){
                 Class<?> classReceiver = Class.forName("com.tencent.estv.demo.msgreceiver.Receiver");
                 Method methOn = classReceiver.getDeclaredMethod("on", String.class);
                 methOn.invoke(receiver, message);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
}
