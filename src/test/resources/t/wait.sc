global talked 0
enterMap 0 0 "Dhello"
var step 1
startDialogue "Dgo?" yes no
add step choice
set talked step
