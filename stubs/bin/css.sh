#!/bin/sh
# DBS_BIN_FILE_CoordinateService: the units (PGDBcss) data server that PnsServer.openStudy starts.
exec "$(dirname "$0")/dbs-java.sh" com.vallavio.stubs.css.CSSDataServer "$@"
