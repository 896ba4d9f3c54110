#!/bin/bash
# Starts the app in Robolectric and prints each screen (see AppRunner); arguments are view id
# names to tap in order, e.g.: scripts/start.sh agreement_checkbox tv_agree
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Drun.taps="$*" 2>&1 \
    | grep -v '^\[Robolectric\] WARN\|^Invalid ID 0x00000000'
