# counts down from 3, skips a line, then jumps to a label that does not exist
var n 3
global loops 0
:loop
add n -1
add loops 1
if n > 0 goto loop
if loops == 3 goto counted
global skipped 1
:counted
goto nowhere
global after 1
