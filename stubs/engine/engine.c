/*
 * Stand-in for the game's native engine (the real one is a closed game engine, not rebuilt here).
 * It keeps what the Java side tells it (the last touches, the purchased stage, the running task,
 * whether it was shut down) and answers from that. standin.Engine lets a run or a test read it
 * back and set the score and task that the real engine would reach by playing.
 */
#include <jni.h>

#define MAX_TOUCH 10

static int touch_count, touch_x[MAX_TOUCH], touch_y[MAX_TOUCH], touch_state[MAX_TOUCH];
static int purchased_stage, score, task_id, scene, change_task_runs, uninitialised;

/* com.seldenia.ndk.pack.CFKNative */
JNIEXPORT void JNICALL Java_com_seldenia_ndk_pack_CFKNative_SetTouchValueDevice(JNIEnv *env, jclass cls,
		jint count, jintArray x, jintArray y, jintArray state)
{
	if (count > MAX_TOUCH)
		count = MAX_TOUCH;
	touch_count = count;
	(*env)->GetIntArrayRegion(env, x, 0, count, touch_x);
	(*env)->GetIntArrayRegion(env, y, 0, count, touch_y);
	(*env)->GetIntArrayRegion(env, state, 0, count, touch_state);
}

JNIEXPORT void JNICALL Java_com_seldenia_ndk_pack_CFKNative_Uninit(JNIEnv *env, jclass cls)
{
	uninitialised = 1;
}

JNIEXPORT void JNICALL Java_com_seldenia_ndk_pack_CFKNative_SetPurchaseStageJNI(JNIEnv *env, jclass cls, jint stage)
{
	purchased_stage = stage;
}

/* com.seldenia.check_it_out.CFKCheckItOut */
JNIEXPORT jint JNICALL Java_com_seldenia_check_1it_1out_CFKCheckItOut_GetScoreJNI(JNIEnv *env, jclass cls)
{
	return score;
}

JNIEXPORT void JNICALL Java_com_seldenia_check_1it_1out_CFKCheckItOut_ChangeTaskTitleJNI(JNIEnv *env, jclass cls,
		jint taskid, jint new_scene)
{
	task_id = taskid;
	scene = new_scene;
}

JNIEXPORT jint JNICALL Java_com_seldenia_check_1it_1out_CFKCheckItOut_GetCurrentTaskIDJNI(JNIEnv *env, jclass cls)
{
	return task_id;
}

JNIEXPORT void JNICALL Java_com_seldenia_check_1it_1out_CFKCheckItOut_SetRunChangeTaskActionROCKE(JNIEnv *env, jclass cls)
{
	change_task_runs++;
}

/* standin.Engine: the stand-in's own window for runs and tests */
JNIEXPORT void JNICALL Java_standin_Engine_setScore(JNIEnv *env, jclass cls, jint value)
{
	score = value;
}

JNIEXPORT jint JNICALL Java_standin_Engine_purchasedStage(JNIEnv *env, jclass cls)
{
	return purchased_stage;
}

JNIEXPORT jintArray JNICALL Java_standin_Engine_lastTouch(JNIEnv *env, jclass cls)
{
	jintArray out = (*env)->NewIntArray(env, 4);
	jint v[4] = { touch_count, touch_x[0], touch_y[0], touch_state[0] };
	(*env)->SetIntArrayRegion(env, out, 0, 4, v);
	return out;
}

JNIEXPORT jint JNICALL Java_standin_Engine_changeTaskRuns(JNIEnv *env, jclass cls)
{
	return change_task_runs;
}

JNIEXPORT jboolean JNICALL Java_standin_Engine_uninitialised(JNIEnv *env, jclass cls)
{
	return uninitialised;
}

JNIEXPORT void JNICALL Java_standin_Engine_reset(JNIEnv *env, jclass cls)
{
	touch_count = purchased_stage = score = task_id = scene = change_task_runs = uninitialised = 0;
}
