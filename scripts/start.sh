#!/bin/bash
# Starts the app in Robolectric and prints each screen (see AppRunner); arguments are view id
# names to tap in order, e.g.: scripts/start.sh agreement_checkbox tv_agree
# With DEVICE=127.0.0.2 the phone is on the drone's Wi-Fi and the app reaches the stand-in drone
# there (start it first: java stubs/drone/standin/DroneStandIn.java --bind 127.0.0.2); GATEWAY=192.168.1.1
# puts it on a camera's Wi-Fi instead (java stubs/drone/standin/CameraStandIn.java --bind 127.0.0.2).
# SONGS=a.mp3,b.mp3 puts those songs in the phone's Music folder before the launch; the taps
# `allow` and `deny` answer the system's permission request shown.
SONGS=$(for f in ${SONGS//,/ }; do realpath "$f"; done | paste -sd, -) && export SONGS
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Drun.taps="$*" \
    -Drun.device="${DEVICE:-}" -Drun.gateway="${GATEWAY:-}" 2>&1 \
    | grep -v '^\[Robolectric\] WARN\|^Invalid ID 0x00000000\|/proc/0/cmdline\|^[[:space:]]*at \|^[[:space:]]*\.\.\. [0-9]* more'
