global story 0
if story != 25 goto s25
quest 25 2
quest 26 1
set story 26
enterMap 0 0 "D新的地方开启了！"
:s25
plotFinished
