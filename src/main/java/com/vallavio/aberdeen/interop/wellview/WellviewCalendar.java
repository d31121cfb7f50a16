/*
 * A GregorianCalendar that converts between its date and time fields and fractional Julian day
 * numbers, and also MS Access serial dates, which are Julian days offset by a fixed base.
 * setJulianDay splits a day number into a whole day and a fraction, adjusts for the Gregorian
 * switch, moves the day start to midnight and derives the year, month, day and time. getJulianDay
 * runs the reverse. main checks both directions against a table of known serial dates.
 */
package com.vallavio.aberdeen.interop.wellview;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WellviewCalendar
    extends GregorianCalendar
{
	private static final long serialVersionUID = 3257282539352634162L;

	public WellviewCalendar()
    {
    }

    public WellviewCalendar( int year, int month, int date )
    {
        super( year, month, date );
    }

    public WellviewCalendar( int year, int month, int date, int hour, int minute )
    {
        super( year, month, date, hour, minute );
    }

    public WellviewCalendar( int year, int month, int date, int hour, int minute, int second )
    {
        super( year, month, date, hour, minute, second );
    }

    public WellviewCalendar( Locale aLocale )
    {
        super( aLocale );
    }

    public WellviewCalendar( TimeZone zone )
    {
        super( zone );
    }

    public WellviewCalendar( TimeZone zone, Locale aLocale )
    {
        super( zone, aLocale );
    }

    public WellviewCalendar( double msAccessJulianDay )
    {
        setMSAccessJulianDay( msAccessJulianDay );
    }

    /**
     * Example: setMSAccessJulianDay(0) gives ajd 2415018.5, so jd is 2415018 and remainder is 0.5.
     * alpha is 14 and a becomes 2415030. The half-day shift makes remainder 0 and a 2415031. Then
     * b is 2416555, c is 6615, e is 13, day is 30, month is 12, and year 1900 drops to 1899,
     * giving 30/12/1899 0:0:0.
     */
    public void setJulianDay( double ajd )
    {
        double alpha = 0.0;
        double sub2 = 0.0;
        double a = 0.0;
        double b = 0.0;
        double c = 0.0;
        double jd = Math.floor( ajd );
        double remainder = ajd - jd;

        if (jd >= GREGORIAN_JULIAN_DAY) // 1582 10 15
        {
            alpha = Math.floor( (jd - 1867216.25) / 36524.25 );
            a = jd + 1 + alpha - Math.floor( alpha * 0.25 );
        }
        else
        {
            a = jd;
        }

        // Julian days begin at noon
        remainder = remainder + 0.5;
        if (remainder >= 1.0)
        {
            remainder = remainder - 1.0;
            a = a + 1.0;
        }

        b = a + 1524;
        c = Math.floor( 6680.0 + (b - 2439870.0 - 122.1) / 365.25 );
        double d = Math.floor( c * 365.25 );
        double e = Math.floor( (b - d) / 30.6001 );
        double day = b - d - Math.floor( e * 30.6001 );
        double month = e - 1;
        double year = c - 4715;

        if (month > 12.0)
            month = month - 12;
        if (month > 2.0)
            year = year - 1;
        if (year <= 0.0)
            year = year - 1;

        double hour = 24.0 * remainder;
        double minute = 60.0 * (hour - Math.floor( hour ));
        double second = 60.0 * (minute - Math.floor( minute ));

        hour = Math.floor( hour );
        minute = Math.floor( minute );

        // Round the seconds to the nearest whole second
        double wholeSecond = Math.floor( second );
        // Only a fraction strictly above one half rounds up. For serial 37367.7742592593 the
        // seconds come to about 55.99 and become 56, giving 18:34:56.
        if (second - wholeSecond > 0.5)
            wholeSecond = wholeSecond + 1.0;
        second = wholeSecond;

        if (year < 0.0)
            year = year - year;

        set( Calendar.YEAR, (int) year );
        set( Calendar.MONTH, (int) month - 1 );
        set( Calendar.DAY_OF_MONTH, (int) day );
        set( Calendar.HOUR_OF_DAY, (int) hour );
        set( Calendar.MINUTE, (int) minute );
        set( Calendar.SECOND, (int) second );
        set( Calendar.MILLISECOND, 0 );
    }

    /**
     * The serial day is offset by MS_ACCESS_BASE_DAY so that serial 0 lands on the base date; the
     * fractional part carries the time of day.
     */
    public void setMSAccessJulianDay( double od )
    {
        setJulianDay( od + MS_ACCESS_BASE_DAY );
    }

    /**
     * Reads the calendar's fields in its own time zone, so the result depends on the zone the
     * calendar was built with.
     */
    public double getJulianDay()
    {
        double year = this.get( Calendar.YEAR );
        double month = this.get( Calendar.MONTH ) + 1;
        double day = this.get( Calendar.DATE );
        double hour = this.get( Calendar.HOUR_OF_DAY );
        double minute = this.get( Calendar.MINUTE );
        double second = this.get( Calendar.SECOND );
        double a = 0.0;
        double b = 0.0;
        double y;
        double m;

        if (year == 0)
            return 0.0;
        if (year == 1582 && minute == 10 && day > 4 && day < 15)
            return 0;

        if (year < 0)
            year = -year + 1.0;
        if (month > 2)
        {
            y = year;
            m = month + 1.0;
        }
        else
        {
            y = year - 1.0;
            m = month + 13.0;
        }

        double jd = Math.floor( Math.floor( 365.25 * y ) + Math.floor( 30.6001 * m ) + day + 1720995.0 );

        // The combined value is compared with a fixed threshold to decide whether the Gregorian
        // correction b applies; earlier dates keep b at 0.
        if (day + 31 * (month + 12 * year) >= 588829.0)
        {
            a = Math.floor( 0.01 * y );
            b = 2.0 - a + Math.floor( 0.25 * a );
        }
        else
        {
            b = 0.0;
        }
        jd = jd + b;

        // For midnight, frac is -0.5, so it becomes 0.5 and jd drops by one. The result then ends
        // in .5, and for 30/12/1899 it subtracts to serial 0.
        double frac = hour / 24.0 - 0.5;
        if (frac < 0.0)
        {
            frac = frac + 1.0;
            jd = jd - 1.0;
        }
        return jd + (frac + (minute + second / 60.0) / 60.0 / 24.0);
    }

    public double getMSAccessJulianDay()
    {
        return getJulianDay() - MS_ACCESS_BASE_DAY;
    }

    private static final double MS_ACCESS_BASE_DAY = 2415018.5; // Julian same as 1899-12-30Z
    private static final double GREGORIAN_JULIAN_DAY = 2299161.0; // Julian same as 1582-10-15 same as 1582-10-05

    private static String testString( WellviewCalendar c )
    {
        return "date=" + c.get( Calendar.DATE ) + "/" + (c.get( Calendar.MONTH ) + 1) + "/" + c.get( Calendar.YEAR ) + " "
            + c.get( Calendar.HOUR_OF_DAY ) + ":" + c.get( Calendar.MINUTE ) + ":" + c.get( Calendar.SECOND );
    }

    /**
     * Each row pairs a serial date with its expected d/m/y h:m:s text. A row passes only when both
     * the direct conversion and a get-then-set round trip reproduce that text.
     */
    public static void main( String[] args )
    {
        WellviewCalendar c = new WellviewCalendar();

        Object testValues[][] = { { new Double( 37367.7742592593 ), "date=21/4/2002 18:34:56" },
            { new Double( 35582 ), "date=1/6/1997 0:0:0" }, { new Double( 35652 ), "date=10/8/1997 0:0:0" },
            { new Double( 37466.5303240728 ), "date=29/7/2002 12:43:40" },
            { new Double( 35946.0729166667 ), "date=31/5/1998 1:45:0" },
            { new Double( 36788.6421990741 ), "date=19/9/2000 15:24:46" }, { new Double( 0 ), "date=30/12/1899 0:0:0" } };

        for (int i = 0; i < testValues.length; i++)
        {
            double l0 = ((Double)testValues[i][0]).doubleValue();

            c.setMSAccessJulianDay( l0 );
            String s1 = testString( c );

            if (!s1.equals( testValues[i][1] ))
            {
                System.out.println( i + ": setMSAccessJulianDay failed to produce the correct value: " + s1 );
                continue;
            }

            l0 = c.getMSAccessJulianDay();
            c.setMSAccessJulianDay( l0 );
            s1 = testString( c );
            if (!s1.equals( testValues[i][1] ))
                System.out.println( i + ": getMSAccessJulianDay or setMSAccessJulianDay failed to produce the correct value" );
            else
                System.out.println( i + ": ok" );
        }
    }
}
