


~WELL INFORMATION
#MNEM.UNIT      DATA                    DESCRIPTION
 STRT.M         1500.0000             : START DEPTH
 STOP.M         1502.0000             : STOP DEPTH
 STEP.M         0.5000                : STEP
 NULL.          -999.25               : NULL VALUE
 COMP.          PALI OPERATING        : COMPANY
 WELL.          1517 PALI             : WELL
~CURVE INFORMATION
 DEPT.M                               : DEPTH
 GR  .GAPI                            : GAMMA RAY
 RHOB.K/M3                            : BULK DENSITY
~PARAMETER INFORMATION
 BHT .DEGC      35.5                  : BOTTOM HOLE TEMPERATURE
~OTHER
 Sample file for the tests.
~A  DEPTH     GR        RHOB
1500.0000   45.2000   2450.0000
1500.5000   47.8000   -999.25
1501.0000   51.3000   2470.0000
