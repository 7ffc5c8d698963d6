/*
 * Runs each WSService request as a background task whose result reaches listeners as a Message,
 * not as a return value. Every public method builds a query string from its own name and
 * arguments, hands an anonymous Runnable to BackgroundExecutor under that string, and returns null
 * straight away. On the background thread, the Runnable calls the inherited WSService method. A
 * non-null result is wrapped in a Message carrying the query and the constructor's emitter, then
 * passed to AsyncService.dispatch. A thrown Throwable goes first to the error mapper and then to
 * the default uncaught exception handler.
 */
package com.melrinix.emos.pt.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.joanzapata.android.asyncservice.api.ErrorMapper;
import com.joanzapata.android.asyncservice.api.Message;
import com.joanzapata.android.asyncservice.api.internal.AsyncService;
import com.joanzapata.android.asyncservice.api.internal.BackgroundExecutor;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAccess;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperAdmit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckIn;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOut;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperCheckOutAll;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGCMRegister;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGCMUnregister;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetConfig;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetGCMID;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientBIB;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperGetPatientList;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogin;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperLogoImage;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPatientData;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPostFastTrack;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperPutVisit;
import com.melrinix.emos.pt.core.obj.wrapper.WrapperSetup;

/**
 * Asynchronous wrapper around {@link WSService}: each call runs the
 * superclass implementation on a background executor and dispatches the
 * non-null result as a {@link Message}.
 */
public final class WSServiceImpl extends WSService {

private final Handler __handler;
/**
 * Attached to every dispatched message so a receiver can tell which object started the call. Any
 * Object is accepted, and nothing here checks it for null.
 */
private final Object emitter;
/**
 * Built once in the constructor and shared by every task this instance queues. Each catch block
 * hands it the throwable and discards what mapError returns.
 */
private final ErrorMapper __errorMapper;

/**
 * Copies the static AsyncService.context into the inherited context field once, at construction. A
 * later change to AsyncService.context is not seen by an instance that already exists.
 */
public WSServiceImpl(Object emitter) {
this.__handler = new Handler(Looper.getMainLooper());
this.__errorMapper = new ErrorMapper.DefaultErrorMapper();
this.emitter = emitter;
context = AsyncService.context;
}

/**
 * Returns before any request runs. The WrapperLogin, if there is one, arrives only as a dispatched
 * Message whose query equals the callId built below.
 */
public WrapperLogin postLogin(final String username, final String password) {
// The callId is built from the argument values, so two calls with equal arguments give equal
// queries. For example, username "a" and password "b" give "WSService.postLogin(a,b)".
final String callId = "WSService.postLogin(" + username + "," + password + ")";

// The Runnable is registered under callId together with the serial name "__SERIAL_DEFAULT". Every
// method in this class passes that same serial name. The parameters are final so the anonymous
// Runnable can capture them.
BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
// WSServiceImpl.super reaches the inherited WSService implementation. Calling postLogin on this
// object instead would enter this override again and queue another task rather than do the work.
WrapperLogin result = WSServiceImpl.super.postLogin(username, password);
// A null result ends the task quietly: no message is dispatched. A listener waiting on this query
// then receives nothing for this call.
if (result == null) {
return;
}
Message msg = new Message(result);
// The query and the emitter are both set before dispatch, so the message already carries them when
// a receiver gets it.
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
// The catch covers every Throwable, including errors, so nothing leaves the Runnable without
// passing through the mapper first. The same throwable is then reported to the default uncaught
// exception handler for the current background thread.
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

// Always null, whatever the superclass call later returns. Code that reads this return value gets
// no data.
return null;
}

public WrapperAccess getAccessData() {
// With no arguments, the query is a fixed string. Messages from two calls therefore carry
// identical query text and cannot be told apart by it.
final String callId = "WSService.getAccessData()";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperAccess result = WSServiceImpl.super.getAccessData();
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperPatientData postPatientData(final String json) {
// The whole JSON text goes into the query, so two bodies that differ only in whitespace give
// different queries. A null json turns into the text "null", giving
// "WSService.postPatientData(null)".
final String callId = "WSService.postPatientData(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperPatientData result = WSServiceImpl.super.postPatientData(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGetPatientBIB getPatientDataBIB(final String bib) {
// A null bib gives "WSService.getPatientDataBIB(null)", the same query as a bib whose text is
// "null".
final String callId = "WSService.getPatientDataBIB(" + bib + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperGetPatientBIB result = WSServiceImpl.super.getPatientDataBIB(bib);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGetPatientList getPatientList() {
// A fixed query, like getAccessData's, so repeated list requests produce messages with identical
// query text.
final String callId = "WSService.getPatientList()";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperGetPatientList result = WSServiceImpl.super.getPatientList();
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperPostFastTrack postFastTrack(final String json) {
// As with postPatientData, the full JSON body becomes part of the query string a listener has to
// match.
final String callId = "WSService.postFastTrack(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperPostFastTrack result = WSServiceImpl.super.postFastTrack(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperCheckIn postCheckIn(final String json) {
// The query carries the check-in JSON exactly as passed. A listener matching on the query needs
// the identical text.
final String callId = "WSService.postCheckIn(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperCheckIn result = WSServiceImpl.super.postCheckIn(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperAdmit postAdmit(final String json) {
// postAdmit and postAdmitCheckIn both dispatch a WrapperAdmit. Only the query prefix,
// "WSService.postAdmit(" or "WSService.postAdmitCheckIn(", tells their messages apart.
final String callId = "WSService.postAdmit(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperAdmit result = WSServiceImpl.super.postAdmit(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperAdmit postAdmitCheckIn(final String json) {
final String callId = "WSService.postAdmitCheckIn(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
// Calls the inherited postAdmitCheckIn, not postAdmit, although both results share the
// WrapperAdmit type.
WrapperAdmit result = WSServiceImpl.super.postAdmitCheckIn(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperCheckOut postCheckOut(final String json) {
// postCheckOut and postCheckOutOffline both dispatch a WrapperCheckOut. A receiver tells them
// apart by the query prefix alone.
final String callId = "WSService.postCheckOut(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperCheckOut result = WSServiceImpl.super.postCheckOut(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperCheckOut postCheckOutOffline(final String json) {
final String callId = "WSService.postCheckOutOffline(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
// Only the superclass method called here differs from postCheckOut. Queueing, null handling and
// error handling are the same.
WrapperCheckOut result = WSServiceImpl.super.postCheckOutOffline(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperPutVisit putVisit(final String json) {
// The JSON text is embedded unchanged, as in the other json-taking methods.
final String callId = "WSService.putVisit(" + json + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperPutVisit result = WSServiceImpl.super.putVisit(json);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperSetup getSetupFiles(final int setupID) {
// The int setup id is turned into decimal text in the query, for example setup id 5 gives
// "WSService.getSetupFiles(5)". A listener has to match on this exact text.
final String callId = "WSService.getSetupFiles(" + setupID + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperSetup result = WSServiceImpl.super.getSetupFiles(setupID);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperLogoImage downloadLogoImage(final String url) {
// The url text becomes part of the query. Two calls with the same url give the same query, so
// their messages cannot be told apart by it.
final String callId = "WSService.downloadLogoImage(" + url + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperLogoImage result = WSServiceImpl.super.downloadLogoImage(url);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGCMRegister getGCMRegister(final String deviceID) {
// A null deviceID turns into "null" in the query, as with the other String arguments.
final String callId = "WSService.getGCMRegister(" + deviceID + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperGCMRegister result = WSServiceImpl.super.getGCMRegister(deviceID);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGCMUnregister getGCMUnregister(final String deviceID) {
// Same query format as getGCMRegister, apart from the method name in the prefix.
final String callId = "WSService.getGCMUnregister(" + deviceID + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperGCMUnregister result = WSServiceImpl.super.getGCMUnregister(deviceID);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperCheckOutAll postCheckOutAll() {
// No arguments, so every call shares the query "WSService.postCheckOutAll()".
final String callId = "WSService.postCheckOutAll()";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperCheckOutAll result = WSServiceImpl.super.postCheckOutAll();
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGetConfig getConfig() {
// Fixed query text, shared by every getConfig call.
final String callId = "WSService.getConfig()";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
WrapperGetConfig result = WSServiceImpl.super.getConfig();
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

return null;
}

public WrapperGetGCMID GetGCMID(final Context context) {
// The Context's toString output goes into the query, so the query text depends on that object's
// own string form. Inside this method and its Runnable, the parameter hides the inherited context
// field.
final String callId = "WSService.GetGCMID(" + context + ")";

BackgroundExecutor.execute(new Runnable() {
@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public void run() {
try {
// Passes the argument context through, not the field that the constructor copied from
// AsyncService.context.
WrapperGetGCMID result = WSServiceImpl.super.GetGCMID(context);
if (result == null) {
return;
}
Message msg = new Message(result);
msg.setQuery(callId);

msg.setEmitter(emitter);

AsyncService.dispatch(msg);

} catch (final Throwable e) {
__errorMapper.mapError(e);
Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
}
}
}, callId, "__SERIAL_DEFAULT");

// Null here as in every other method. The WrapperGetGCMID, when not null, comes only through the
// dispatched Message.
return null;
}

}
