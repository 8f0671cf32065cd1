#!/usr/bin/env bash
# Starts the Eclipse 3.2.1 IDE assembled by `mvn -B -q package` (target/eclipse) with the ClearCase
# plug-in, on the workspace given (default: ~/clearcase-workspace). ClearCase is the stand-in of
# stubs/clearcase. Extra arguments go to Eclipse (e.g. -application <id>).
#   ./start.sh [workspace] [eclipse arguments...]
# Run as root, it starts Eclipse as the unprivileged user "eclipse" (created if missing): ClearCase
# tells checked-in from hijacked files by their write bit, which root ignores.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
HOST="$ROOT/target/eclipse"
[ -d "$HOST/plugins" ] || { echo "build first: mvn -B -q package" >&2; exit 1; }
RUNAS=(env)
if [ "$(id -u)" = 0 ]; then
  id eclipse >/dev/null 2>&1 || useradd -m -s /bin/bash eclipse
  RUNAS=(runuser -u eclipse -- env HOME=/home/eclipse USER=eclipse LOGNAME=eclipse)
  USERHOME=/home/eclipse
else
  USERHOME=$HOME
fi
WS=${1:-$USERHOME/clearcase-workspace}; shift $(( $# > 0 ? 1 : 0 ))
mkdir -p "$WS"; WS=$(cd "$WS" && pwd)
CONF=$(mktemp -d); cp "$HOST/configuration/config.ini" "$CONF/"
# GTK 2's print backends never finish listing printers here, which hangs the first text editor.
echo 'gtk-print-backends = ""' > "$CONF/gtkrc"
[ "$(id -u)" = 0 ] && chown -R eclipse "$WS" "$CONF"
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  pgrep -f "Xvfb :99" >/dev/null || { Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 & sleep 1; }
fi
CC="$ROOT/stubs/clearcase"
OSGI="$HOST/plugins/org.eclipse.osgi_3.2.1.R32x_v20060919.jar"
exec "${RUNAS[@]}" DISPLAY="$DISPLAY" PATH="$CC/bin:$PATH" CLEARCASEHOME="$CC" GTK2_RC_FILES="$CONF/gtkrc" \
  java -DATRIAHOME="$CC" -Dosgi.noShutdown=false -Dosgi.install.area="file:$HOST/" \
  -Dosgi.java.profile="jar:file:$OSGI!/JavaSE-1.6.profile" -jar "$OSGI" \
  -configuration "$CONF" -data "$WS" -consoleLog -clean "$@"
