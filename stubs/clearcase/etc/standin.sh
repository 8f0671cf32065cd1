# STAND-IN for ClearCase (not ClearCase): the shared part of the stand-in's tools in ../bin.
# A snapshot view is a directory holding a hidden, read-only .view.dat (tag, attributes) and a
# hidden store .ccstore: one folder per element under e/<dbid>/ with its path in the view (path),
# kind (file|dir), VOB (vob), OID (oid), loaded and latest version numbers, the check-out (co) and
# the contents of its versions (v/<n>). Views are registered in ~/.ccase_svreg ("tag root").
# GUI tools only record the call they got in $STANDIN_LOG.

STANDIN_LOG=${STANDIN_LOG:-$HOME/.clearcase-standin.log}
SVREG=$HOME/.ccase_svreg
MOUNTED=$HOME/.clearcase-standin.mounted

log_call() { echo "$(basename "$0")${*:+ $*}" >> "$STANDIN_LOG"; }
err() { echo "$(basename "$0"): Error: $*" >&2; }

# Absolute path without a trailing slash, "@@" or "/.".
norm() {
  local p=${1%@@}; p=${p%/.}; [ "$p" = / ] || p=${p%/}
  case $p in /*) ;; *) p=$PWD/$p ;; esac
  echo "$p"
}

# Sets ROOT to the snapshot view root above (or at) path $1; fails outside a view.
find_root() {
  local p=$1
  while [ -n "$p" ] && [ "$p" != / ]; do
    if [ -f "$p/.view.dat" ]; then ROOT=$p; STORE=$p/.ccstore; return 0; fi
    p=$(dirname "$p")
  done
  return 1
}

view_attr() { sed -n "s/^$1=//p" "$ROOT/.view.dat"; }

# Reads the element index of the view: ID[relative path]=dbid.
load_index() {
  declare -gA ID=()
  local d
  for d in "$STORE"/e/*/; do
    [ -f "$d/path" ] && ID[$(cat "$d/path")]=$(basename "$d")
  done
}

rel() { local r=${1#$ROOT}; r=${r#/}; echo "$r"; }
E() { echo "$STORE/e/$1"; }
get() { cat "$(E "$1")/$2" 2>/dev/null; }

# One ls line for absolute path $1: element with its version and state, or the bare path.
ls_line() {
  local a=$1 r id; r=$(rel "$a"); id=${ID[$r]:-}
  if [ -z "$id" ]; then echo "$a"; return; fi
  local n; n=$(get "$id" loaded)
  if [ -f "$(E "$id")/co" ]; then
    echo "$a@@/main/CHECKEDOUT from /main/$n"
  elif [ "$(get "$id" kind)" = file ] && [ -w "$a" ]; then
    echo "$a@@/main/$n [hijacked]           Rule: /main/LATEST"
  else
    echo "$a@@/main/$n                      Rule: /main/LATEST"
  fi
}

# Makes the element for absolute path $1 in VOB $2 (kind from the disk), checked in as /main/1.
new_element() {
  local a=$1 vob=$2 id kind=file
  [ -d "$a" ] && kind=dir
  id=$(( $(cat "$STORE/next") + 1 )); echo $id > "$STORE/next"
  mkdir -p "$(E $id)/v"
  rel "$a" > "$(E $id)/path"; echo $kind > "$(E $id)/kind"; echo "$vob" > "$(E $id)/vob"
  echo "$(printf '%s' "$vob:$(rel "$a")" | md5sum | cut -c1-16)" > "$(E $id)/oid"
  : > "$(E $id)/v/0"
  [ $kind = file ] && cp "$a" "$(E $id)/v/1"
  echo 1 > "$(E $id)/loaded"; echo 1 > "$(E $id)/latest"
  [ $kind = file ] && chmod a-w "$a"
  ID[$(rel "$a")]=$id
}

# The VOB (top folder below the view root) of absolute path $1, if it is one of the view's VOBs.
vob_of() {
  local r; r=$(rel "$1"); r=${r%%/*}
  grep -q "^$r " "$STORE/vobs" 2>/dev/null && echo "$r"
}
