// Stand-in for the date click listener of MyDynamicCalendar
// (com.desai.vatsal.mydynamiccalendar.OnDateClickListener), which no Maven repository here serves.
// Written from activity/order/OrderPrepareActivity.kt: the calendar calls onClick with the tapped
// day (local midnight) and onLongClick with a long-pressed day.
package com.desai.vatsal.mydynamiccalendar;

import java.util.Date;

public interface OnDateClickListener {

    void onClick(Date date);

    void onLongClick(Date date);
}
