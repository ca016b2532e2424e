global story 0
if story != 39 goto s39
quest 39 2
quest 40 1
set story 40
enterMap 0 0 "D新的地方开启了！"
:s39
plotFinished
