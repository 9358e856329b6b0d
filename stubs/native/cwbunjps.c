/*
 * Stand-in for the host program's native library cwbunjps.dll, which can't be had here.
 * Each native method of com.ibm.as400.opnav.PropertySheetServices prints one line naming the
 * call and its arguments to standard output and returns 0. The line is printed with
 * System.out.println, which flushes, so it keeps its order with the Java side's own output.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Prints one line, formatted as printf does, with System.out.println; returns 0. */
static jint say(JNIEnv *env, const char *format, ...)
{
  char line[128];
  va_list args;
  va_start(args, format);
  vsnprintf(line, sizeof line, format, args);
  va_end(args);
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jobject out = (*env)->GetStaticObjectField(env, system,
      (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
  jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
      "println", "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
  return 0;
}

JNIEXPORT jint JNICALL Java_com_ibm_as400_opnav_PropertySheetServices_ShowSiblingPage(
    JNIEnv *env, jobject self, jint sheetID, jint page, jint x, jint y, jint width, jint height)
{
  return say(env, "ShowSiblingPage(%d, %d, %d, %d, %d, %d)",
             (int)sheetID, (int)page, (int)x, (int)y, (int)width, (int)height);
}

JNIEXPORT jint JNICALL Java_com_ibm_as400_opnav_PropertySheetServices_ApplySheet(
    JNIEnv *env, jobject self, jint sheetID)
{
  return say(env, "ApplySheet(%d)", (int)sheetID);
}

JNIEXPORT jint JNICALL Java_com_ibm_as400_opnav_PropertySheetServices_CommitSheet(
    JNIEnv *env, jobject self, jint sheetID)
{
  return say(env, "CommitSheet(%d)", (int)sheetID);
}

JNIEXPORT jint JNICALL Java_com_ibm_as400_opnav_PropertySheetServices_CancelSheet(
    JNIEnv *env, jobject self, jint sheetID)
{
  return say(env, "CancelSheet(%d)", (int)sheetID);
}
