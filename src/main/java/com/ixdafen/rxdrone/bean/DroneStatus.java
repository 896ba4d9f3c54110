package com.ixdafen.rxdrone.bean;

/**
 * Shared status snapshot with public mutable fields; numeric fields start at zero and booleans at
 * false unless given a default here.
 */
public class DroneStatus {

    public double latitude;
    public double longitude;
    public boolean connected;
    public double headAngle;
    public double speed;
    public double gimbalAngle;
    public double xPlus;
    public double yPlus;
    /**
     * The only numeric status field with a non-zero starting value.
     */
    public double maxSpeed = 20;

    public boolean enabled = false;
    public int bufferSize = 4096;
    public int timeoutMs = 500;
    public int retryLimit = 20;
    /** Novice mode (the camera screen's limits switch): the limits stay at 30, 30 and 20 metres. */
    public boolean autoEnabled;
    /**
     * Text fields start empty rather than null, so reading them before an update does not need a
     * null check.
     */
    public String ssid = "";
    public String password = "";
    public String firmwareVersion = "";
    public String serialNumber = "";
    public String model = "";
    public String deviceName = "";

    /** The battery's charge level: 1 (low) to 4 (full), 0 when unknown. */
    public byte batteryLevel;
    public byte signalStrength;
    public byte temperature;
    public byte voltage;
    public byte current;
    public byte mode;
    public boolean armed;
    public boolean hovering;
    public double altitudeAbs;
    public double verticalSpeed;
    public double velocityX;
    public double velocityY;
    public double attitude;
    public boolean homing;
    public boolean followMe;
    public boolean calibrating;
    public byte errorCode;
    public byte warningLevel;
    public byte gpsFix;
    public byte gpsCount;
    public double gpsLatitude;
    public double gpsLongitude;
    public boolean charging;

    public byte throttle;
    public byte aileron;
    public byte elevator;
    public byte rudder;
    public byte channel;
    public byte linkQuality;
    public byte packetLoss;
    public byte rssi;

    public byte frequency;
    public byte bandwidth;
    public byte gain;

    public byte exposure;
    public byte whiteBalance;
    public byte focus;
    public byte iso;
    public byte shutter;
    public byte aperture;
    public byte colorMode;
    public byte sharpness;

    public boolean landed;
    public double groundSpeed;


    public double distance;
    public byte state;

    public int bitRate;
    public int frameRate;
    public byte resolution;
    public byte encoding;
    public byte connection;


    public byte signalQuality;
    public byte throttleLimit;
    public byte aileronTrim;
    public byte elevatorTrim;
    public byte rudderTrim;
    public byte speedLevel;
    public byte speedLimit;

    public byte zoom;

    public byte gear;
    public byte light;

    public byte sensor;
    public byte motorState;
    public byte pitchTrim;
    public byte rollTrim;
    public boolean trimEnabled;
    public byte yawTrim;


    public boolean isRecording;

    /**
     * -1 marks no session or index yet; valid values are expected to be zero or above.
     */
    public int sessionId = -1;
    public byte retries;
    public byte flightMode;
    public int fileIndex = -1;
    public byte connectionType = 0;

    public int photoIndex = -1;

    // Filled by the flight protocols (com.ixdafen.gps.protocol) from the drone's frames; each
    // protocol fills its own subset.
    public double yaw, pitch, roll, heading;
    public double yawAngle, pitchAngle, rollAngle;
    public double height, altitude, climbRate;
    /** Battery voltage in volts, or the battery percent when only that is reported. */
    public double planeBatVal;
    public int remoteBattery, heightMax, distanceMax, radiusMax, cow;
    public boolean gpsReady, gpsOk, gpsEnabled, flipMode;
    public boolean autoLevel, altitudeHold, followEnabled, flightLock, sportMode;
    public byte alarm, alarmFlags, warningFlags, faultCode, statusFlag, front_state, rear_state;
    public byte takeOffState, takeOffConfirmState, takeOffConditionState, landState;
    public byte returnHomeState, homeState, photoState, recordState, lockState, headlessState;
    public byte yawState, rollState, gimbalState, altitudeState, batteryState, lowBatteryLevel;
    public byte engineState, speedMode, modeSwitchState, lightState, counter, pressureValue;
    public byte satelliteCount, numPointMaxGps, antiShake, bottomFlag, windCompensation, windLevel;
    public byte yawSensitivity, rollAngleLimit, responseLevel, flightAssist, pitchRollSensitivity;
    // Read and set by the flight screen: the mode type (1 GPS, 2 altitude hold), the GPS fix
    // quality, headless mode, the limits set on the screen (metres), the zoom key the remote
    // reports (0 none, 1 out, 2 in), the magnetic interference level, the battery value shown
    // and the satellites in use.
    public int modeType, heightLimit = 30, distanceLimit = 30, returnHeight = 20, zoomCommand;
    public boolean gpsFine, headless;
    public int magneticValue, batteryValue, satellites;
    public String uavName = "", uavVersion = "", uavUuid = "", rcName = "", rcVersion = "", rcUuid = "";
}
