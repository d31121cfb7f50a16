~Version
VERS.   3.0 : CWLS LOG ASCII STANDARD - VERSION 3.0
WRAP.   NO  : ONE LINE PER DEPTH STEP
DLM .   COMMA : DELIMITING CHARACTER
~Well
STRT .M   1500.0 : START DEPTH
STOP .M   1501.0 : STOP DEPTH
STEP .M   0.5    : STEP
NULL .    -999.25 : NULL VALUE
COMP .    ANY OIL COMPANY : COMPANY
WELL .    ANY ET AL 3-30  : WELL
CTRY .    NO : COUNTRY
~Log_Parameter
RUN_DEPTH.M  0, 1500 : Run depths {F} | RUN
BHT .DEGC    35.5    : Bottom hole temp {F} | DEPT
~Log_Definition
DEPT .M       : Depth {F}
GR   .GAPI    : Gamma ray {F} | BHT
RES[1].OHMM   : Resistivity array {F}
RES[2].OHMM   : Resistivity array {F}
~Log_Data | Log_Definition
1500.0, 45.2, 10.1, 12.3
1500.5, 47.8, -999.25, 12.9
1501.0, 51.3, 11.0, 13.4
