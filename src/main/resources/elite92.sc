global story 0
if story != 0 goto s0
quest 0 2
quest 9 1
set story 9
enterMap 0 0 "D新的地方开启了！"
:s0
plotFinished
