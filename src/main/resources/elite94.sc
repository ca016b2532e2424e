global story 0
if story != 12 goto s12
quest 12 2
quest 14 1
set story 14
enterMap 0 0 "D新的地方开启了！"
:s12
plotFinished
