~VERSION INFORMATION
 VERS.                 2.0 :   CWLS LOG ASCII STANDARD -VERSION 2.0
 WRAP.                 NO  :   ONE LINE PER DEPTH STEP
~WELL INFORMATION
 STRT.M         1500.0000             : START DEPTH
 STOP.M         1502.0000             : STOP DEPTH
 STEP.M         0.5000                : STEP
 NULL.          -999.25               : NULL VALUE
 WELL.          NO DATA               : WELL
~CURVE INFORMATION
 DEPT.M                               : DEPTH
 GR  .GAPI                            : GAMMA RAY
