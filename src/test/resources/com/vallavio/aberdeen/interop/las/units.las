~VERSION INFORMATION
 VERS.                 2.0 :   CWLS LOG ASCII STANDARD -VERSION 2.0
 WRAP.                 NO  :   ONE LINE PER DEPTH STEP
~WELL INFORMATION
#MNEM.UNIT      DATA                    DESCRIPTION
 STRT.M         1500.0000             : START DEPTH
 STOP.M         1500.5000             : STOP DEPTH
 STEP.M         0.5000                : STEP
 NULL.          -999.25               : NULL VALUE
 WELL.          UNITS-1               : WELL
~CURVE INFORMATION
 DEPT.M                               : DEPTH
 GR  .GAPI                            : GAMMA RAY
 DT  .US/M                            : SONIC SLOWNESS
 PHIT.V/V                             : TOTAL POROSITY
 RHOB.K/M3                            : BULK DENSITY
 TEMP.DEGC                            : TEMPERATURE
~A  DEPTH     GR        DT        PHIT      RHOB       TEMP
1500.0000   45.2000   280.0000  0.2100    2450.0000  35.5000
1500.5000   47.8000   285.0000  0.1900    2470.0000  35.6000
