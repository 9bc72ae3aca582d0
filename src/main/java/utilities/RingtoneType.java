package utilities;

/** The different types of the ringtone **/
public enum RingtoneType
{
    /**
     * setRingtone's switch has no RINGTONE_PERSON case; per-contact ringtones use
     * setPersonRingtone.
     */
    RINGTONE_DEFAULT, RINGTONE_PERSON, RINGTONE_ALARM, RINGTONE_MESSAGE
}
