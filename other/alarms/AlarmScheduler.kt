/*
 * Sets and cancels exact RTC_WAKEUP alarms that start SystemAlarmService with an
 * "ACTION_DELAY_MET" intent tagged with a work id. scheduleAlarm looks up an alarm id stored for
 * the work in WorkDatabase. It reuses that id if present, and otherwise allocates and stores a new
 * one, then calls setExactAlarm. The alarm id is the PendingIntent request code, so setExactAlarm
 * and cancelAlarm must build the same intent with the same id to refer to the same alarm.
 */
package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.impl.WorkDatabase
import androidx.work.impl.background.systemalarm.SystemAlarmService
import com.google.firebase.heartbeatinfo.d_2
import f4.p_2
import m1.t_2
import alarms.b_2
import v1.i_2
import v1.o_2

object AlarmScheduler {
    const val DEFAULT_ID = 0

    init {
        t_2.b("Alarms")
    }

    @JvmStatic
    fun scheduleAlarm(context: Context, database: WorkDatabase, workGenerationalId: o_2, triggerAtMillis: Long){
        val systemIdDao = database.q()
        val systemIdInfo = systemIdDao.b(workGenerationalId)
        if(systemIdInfo != null){
            // Cancelling first drops any alarm already pending under this id, so only the new
            // trigger time remains.
            cancelAlarm(context, workGenerationalId, systemIdInfo.c)
            setExactAlarm(context, workGenerationalId, systemIdInfo.c, triggerAtMillis)
        } else {
            // no alarm id stored yet: allocate one inside a transaction and remember it
            val idGenerator = p_2(database)
            val id = (database.l(d_2(1, idGenerator)) as Number).toInt()
            systemIdDao.e(i_2(workGenerationalId.a, workGenerationalId.b, id))
            setExactAlarm(context, workGenerationalId, id, triggerAtMillis)
        }
    }

    @JvmStatic
    fun setExactAlarm(
        context: Context,
        workGenerationalId: o_2,
        alarmId: Int,
        triggerAtMillis: Long
    ) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val f = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_IMMUTABLE
        else
            0
        val pendingIntent = PendingIntent.getService(
           context,
            alarmId,
            Intent(context, SystemAlarmService::class.java).apply {
                action = "ACTION_DELAY_MET"
                b_2.e(this, workGenerationalId)
            },
            f
        )
        // If the system returns no AlarmManager, nothing is scheduled and no error is raised.
        alarmManager?.setExact(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
    }

    @JvmStatic
    fun cancelAlarm(context: Context, workGenerationalId: o_2, alarmId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val f = PendingIntent.FLAG_NO_CREATE or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_IMMUTABLE
        else
            0
        val pendingIntent = PendingIntent.getService(
            context,
            alarmId,
            Intent(context, SystemAlarmService::class.java).apply {
                action = "ACTION_DELAY_MET"
                b_2.e(this, workGenerationalId)
            },
            f
        )

        if (pendingIntent != null && alarmManager != null) {
            t_2.a()
            workGenerationalId.toString()
            alarmManager.cancel(pendingIntent)
        }
    }

}
