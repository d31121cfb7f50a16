#!/bin/sh
# DBS_BIN_FILE_opslinktest: the GLDBWell log data server that PnsServer.openStudy starts.
exec "$(dirname "$0")/dbs-java.sh" com.vallavio.stubs.gldbwell.GLDBWellServer "$@"
