~VERSION INFORMATION
 VERS.                 2.0 :   CWLS LOG ASCII STANDARD -VERSION 2.0
 WRAP.                 NO  :   ONE LINE PER DEPTH STEP
~WELL INFORMATION
 STRT.M         1000.0000             : START DEPTH
 STOP.M         1100.0000             : STOP DEPTH
 STEP.M         100.0000              : STEP
 NULL.          -999.25               : NULL VALUE
 WELL.          PP-1                  : WELL
 UWI .          PP-1                  : UNIQUE WELL ID
~CURVE INFORMATION
 MD  .M                               : MEASURED DEPTH
 TVD .M                               : TRUE VERTICAL DEPTH
 PRES.KPA                             : PORE PRESSURE
~A  MD        TVD       PRES
1000.0000   990.0000  10000.0000
1100.0000  1085.0000  11000.0000
