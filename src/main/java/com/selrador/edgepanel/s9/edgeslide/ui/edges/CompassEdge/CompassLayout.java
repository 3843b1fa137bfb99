/*
 * Shows a rotating compass dial with a heading, a compass-point label and the current latitude and
 * longitude. Each constructor resolves the orientation sensor and the best enabled location
 * provider. start() registers the sensor and location listeners and begins a handler loop, and
 * stop() removes all three. The sensor listener only stores targetDegree, and the loop eases
 * displayedDegree toward it, rotates the CompassView and rewrites the heading labels. Location
 * callbacks turn coordinates into degree-minute-second text. The child views are found in
 * onFinishInflate, so start() and the location callbacks rely on inflation having finished.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.edges.CompassEdge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.R;

public class CompassLayout extends RelativeLayout {

    private final float defaultScale = 1f;
    private TextView longitudeText;
    private TextView latitudeText;
    private TextView degreeText;
    private TextView directionText;
    private CompassView compassView;
    private boolean isPaused = false;
    private Sensor sensor;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private String provider;
    private AccelerateInterpolator interpolator = new AccelerateInterpolator();
    protected final Handler handler = new Handler();

    private float targetDegree;
    private float displayedDegree;
    private boolean isStopped = true;


    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // get the angle around the z-axis rotated
            float degree = event.values[0] * -1;
            // The reading is negated so the dial turns against the device; a heading of 30 gives
            // -30, which normalizes to 330.
            targetDegree = normalizeAngle(degree);
            Log.d("XXXX", "onSensorChanged: " + targetDegree);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // not in use
        }
    };

    /**
     * Rounds to whole arc-seconds first and then splits them, so 12.5 gives 45000 seconds and
     * prints 12°30'0", and 0.99999 rounds up to 1°0'0". Callers pass only non-negative values.
     */
    private String formatCoordinate(double number) {
        long seconds = Math.round(number * 3600.0);
        return seconds / 3600 + "°" + seconds % 3600 / 60 + "'" + seconds % 60 + "\"";
    }

    /**
     * Adding 720 keeps Java's remainder non-negative for inputs above -720, mapping them into [0,
     * 360); -30 becomes 330 and 370 becomes 10.
     */
    private float normalizeAngle(float angle) {
        return (angle + 720) % 360;
    }


    // Compass view logic
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only while started and after the dial view was found; returning without
            // reposting ends the loop.
            if (compassView != null && !isStopped) {
                if (displayedDegree != targetDegree) {
                    float target = targetDegree;
                    // Picks the equivalent target within 180 degrees of the displayed angle so the
                    // dial turns the short way: displayed 10 and target 350 become a target of
                    // -10.
                    if (target - displayedDegree > 180.0f) {
                        target -= 360.0f;
                    } else if (target - displayedDegree < -180.0f) {
                        target += 360.0f;
                    }
                    float diff = target - displayedDegree;
                    if (Math.abs(diff) > 1.0f) {
                        if (diff > 0.0f) {
                            diff = 1.0f;
                        } else {
                            diff = -1.0f;
                        }
                    }
                    // Advances by an interpolated fraction of the remaining shortest-path
                    // difference, then wraps back into [0, 360). AccelerateInterpolator's default
                    // curve squares its input, so 0.3 yields 0.09; from 10 toward -10 the step is
                    // -1.8, giving 8.2.
                    displayedDegree = normalizeAngle(displayedDegree
                            + interpolator.getInterpolation(Math.abs(diff) > 1.0f ? 0.4f
                            : 0.3f) * (target - displayedDegree));
                    compassView.setDegrees(displayedDegree);
                }
                updateDirection();
                // Reposts itself every 20 ms. stop() sets isStopped and drops the pending run, so
                // the loop ends and a quick start() runs a single loop.
                handler.postDelayed(updateRunnable, 20);
            }
        }
    };

    /**
     * Does nothing unless currently stopped, so repeated calls do not register listeners twice.
     */
    public void start() {
        Log.d("CompassView", "startUpdateLocation: " + provider);
        if (isStopped) {
            if (provider != null) {
                // The last known fix may be null, in which case the label shows the
                // getting-location text until an update arrives.
                Location location = locationManager.getLastKnownLocation(provider);
                updateLocationText(location);
                // Asks for updates at most every 300000 ms (five minutes) and only after at least
                // 10 metres of movement.
                locationManager.requestLocationUpdates(provider, 300000, 10, locationListener);
            } else {
                longitudeText.setText(R.string.cannot_get_location);
            }
            if (sensor != null) {
                sensorManager
                        .registerListener(sensorListener, sensor,
                                SensorManager.SENSOR_DELAY_GAME);
            }
            // Cleared before posting so the first run passes its isStopped check.
            isStopped = false;
            handler.postDelayed(updateRunnable, 20);
        }
    }

    /**
     * Releases what start() acquired, with the same null guards, and leaves the view in the state
     * where start() will register again.
     */
    public void stop() {
        isStopped = true;
        handler.removeCallbacks(updateRunnable);
        if (sensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (provider != null) {
            locationManager.removeUpdates(locationListener);
        }
        isPaused = false;
    }

    public CompassLayout(Context context) {
        super(context);
        initSensors(context);
    }

    public CompassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSensors(context);
    }

    public CompassLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSensors(context);
    }

    /**
     * Child lookups happen here rather than in the constructors because the children exist only
     * after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        degreeText = findViewById(R.id.degree_tv);
        longitudeText = findViewById(R.id.longitude_text);
        latitudeText = findViewById(R.id.latitude_text);
        compassView = findViewById(R.id.compass_rotate_image);
        directionText = findViewById(R.id.direction_string);
    }

    // location
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            // An out-of-service provider shows the cannot-get-location text; any other status
            // re-reads the last fix from the layout's own provider, not the callback argument.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                longitudeText.setText(R.string.cannot_get_location);
            } else {
                Location location = locationManager
                        .getLastKnownLocation(CompassLayout.this.provider);
                updateLocationText(location);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            updateLocationText(location);
        }
    };

    /**
     * Either lookup may yield null: no orientation sensor on the device, or no enabled provider
     * matching the criteria. start() and stop() check both before use.
     */
    private void initSensors(Context context) {
        // init the orientation sensor
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // init the location manager
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        provider = locationManager.getBestProvider(criteria, true);
    }

    private void updateDirection() {
        // Undoes the negation applied to the sensor reading, so direction is the heading itself: a
        // reading of 45 stored as 315 comes back as 45.
        float direction = normalizeAngle(targetDegree * -1.0f);
        StringBuilder sb = new StringBuilder();
        // North-south and east-west parts are chosen independently over overlapping ranges, so 45
        // gives N then E for NE, 180 gives only S, and 90 gives only E.
        if (direction > 112.5f && direction < 247.5f) {
            sb.append("S");
        } else if (direction < 67.5 || direction > 292.5f) {
            sb.append("N");
        }

        if (direction > 22.5f && direction < 157.5f) {
            sb.append("E");
        } else if (direction > 202.5f && direction < 337.5f) {
            sb.append("W");
        }

        String dir = sb.toString();
        // An empty result leaves the previous label in place.
        if (directionText != null && !TextUtils.isEmpty(dir)) {
            directionText.setText(dir);
        }
        // The cast truncates, so 45.9 shows as 45.
        int degrees = (int) direction;
        if (degreeText != null) {
            degreeText.setText(degrees + getResources().getString(R.string.degree));
        }
    }

    private void updateLocationText(Location location) {
        Log.d("CompassView", "updateLocation: " + location);
        // Without a fix, the longitude label carries the waiting message and the latitude label is
        // cleared.
        if (location == null) {
            longitudeText.setText(R.string.getting_location);
            latitudeText.setText("");
            return;
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // The sign picks the hemisphere string and the magnitude is formatted, so -33.75 becomes
        // the south string with 33°45'0".
        if (latitude >= 0) {
            latitudeText.setText(getResources().getString(
                    R.string.location_north,
                    formatCoordinate(latitude)));
        } else {
            latitudeText.setText(getResources().getString(
                    R.string.location_south,
                    formatCoordinate(latitude * -1)));
        }
        if (longitude >= 0) {
            longitudeText.setText(getResources().getString(
                    R.string.location_east,
                    formatCoordinate(longitude)));
        } else {
            longitudeText.setText(getResources().getString(
                    R.string.location_west,
                    formatCoordinate(longitude * -1)));
        }
    }
}
