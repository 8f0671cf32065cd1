#!/usr/bin/env bash
# Builds everything, installs the test fragment into a copy of the assembled host (in a temp dir,
# so that the unprivileged user can read it) and runs the tests inside the IDE under Xvfb.
# Exits non-zero unless the closing line says "N passed, 0 failed".
set -uo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
mvn -B -q package || exit 1
RUN=$(mktemp -d /tmp/clearcase-tests.XXXXXX)
mkdir -p "$RUN/target"
cp -r start.sh stubs "$RUN/"
cp -r target/eclipse "$RUN/target/"
cp -r target/com.bravoria.clearcase.tests_1.0.0 "$RUN/target/eclipse/plugins/"
chmod -R a+rX "$RUN"
timeout 1800 "$RUN/start.sh" "$RUN/workspace" -application com.bravoria.clearcase.testrunner \
  > "$RUN/output.txt" 2>&1
grep -v "GLib-GObject\|^$" "$RUN/output.txt"
grep -Eq '^[0-9]+ passed, 0 failed$' "$RUN/output.txt"
