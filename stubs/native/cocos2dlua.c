/*
 * Stand-in for the game's native library (the Cocos2d-x engine with its Lua scripts, a host
 * program that is not rebuilt here): Agent.OnFacebookLogin hands its values to the Lua side as
 * "success,accessToken,uid,expires".
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_valrivo_pvp_Agent_OnFacebookLogin(JNIEnv *env, jclass agent,
		jint success, jstring accessToken, jstring uid, jlong expires) {
	const char *token = (*env)->GetStringUTFChars(env, accessToken, NULL);
	const char *user = (*env)->GetStringUTFChars(env, uid, NULL);
	char value[4096];
	snprintf(value, sizeof value, "%d,%s,%s,%lld", (int) success, token, user, (long long) expires);
	(*env)->ReleaseStringUTFChars(env, accessToken, token);
	(*env)->ReleaseStringUTFChars(env, uid, user);

	jclass lua = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxLuaJavaBridge");
	jmethodID call = (*env)->GetStaticMethodID(env, lua, "callLuaGlobalFunctionWithString",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, lua, call, (*env)->NewStringUTF(env, "OnFacebookLogin"),
			(*env)->NewStringUTF(env, value));
}
