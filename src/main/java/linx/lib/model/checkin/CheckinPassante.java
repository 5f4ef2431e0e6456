package linx.lib.model.checkin;

/** A walk-in (unscheduled) check-in. The walk-in list itself comes from the DMS services. */
public class CheckinPassante {
}
