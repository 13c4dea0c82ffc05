package jp.co.d3p.dreamclock00.amane;

/**
 * Yes of the update-alarm dialog. setAlarm cancels the old alarm first, so updating is setting.
 */
class UpdateAlarmYesListener extends SetAlarmYesListener {

    UpdateAlarmYesListener(AlarmActivity activity) {
        super(activity);
    }
}
